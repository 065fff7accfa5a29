// Stand-in for the Bmob SDK's BmobRelation: the value of a relation column. It carries the rows to add to and
// remove from the stored relation; the update that writes it changes only those members on the stub server.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;
import java.util.ArrayList;

public class BmobRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<BmobPointer> adds = new ArrayList<BmobPointer>();
	private final ArrayList<BmobPointer> removes = new ArrayList<BmobPointer>();

	public BmobRelation() {
	}

	public void add(BmobObject object) {
		adds.add(new BmobPointer(object));
	}

	public void remove(BmobObject object) {
		removes.add(new BmobPointer(object));
	}
}
