// Stand-in for the Bmob SDK's BmobDate: a time to compare createdAt with in a BmobQuery
// (sent as "yyyy-MM-dd HH:mm:ss", the form of the stub server's createdAt).
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BmobDate {

	private final String iso;

	public BmobDate(Date date) {
		iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
