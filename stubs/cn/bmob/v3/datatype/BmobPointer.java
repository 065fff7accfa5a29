// Stand-in for the Bmob SDK's BmobPointer: names one row (table and objectId), e.g. the owner row of a
// relation in BmobQuery.addWhereRelatedTo.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.StubClient;

import java.io.Serializable;

public class BmobPointer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final String objectId;

	public BmobPointer(BmobObject object) {
		className = StubClient.tableOf(object);
		objectId = object.getObjectId();
	}
}
