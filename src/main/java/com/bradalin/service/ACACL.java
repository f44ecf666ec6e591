/*
 * Holds an access-control list for one piece of data: two public flags (read on, write off by
 * default) plus per-user grant and deny tables, each keyed "USER:<id>" and holding "read"/"write"
 * tags set to true. The set/unset methods map an OpType to its tag and write it into the grant or
 * deny table. isReadAllowed and isWriteAllowed check these in a fixed order. toObject packs both
 * flags and both tables into one ACObject so they can be passed on.
 */
package com.bradalin.service;

/**
 * 描述 : 数据访问控制辅助类
 *
 *        1.对于所有用户可见的数据, 默认设置为可读, 不可写<br>
 *        2.当前类型提供对于操作权限的设置接口<br>
 *        3.将权限设置工具生成的对象作为构造参数传递给新建时参数构造类, 即完成对于数据的权限设置
 *
 */
public class ACACL {
	public enum OpType {
		READ,
		WRITE
	}

	private static String readTag = "read"; //读权限标识
	private static String writeTag = "write"; //写权限标识

	private boolean isPublicReadAllow = true; //公共数据的读权限
	private boolean isPublicWriteAllow = false; //公共数据的写权限

	/**
	 * Maps a user key such as "USER:42" to an ACObject of tags set to true; userDenyObj below has
	 * the same shape.
	 */
	private ACObject userAccessObj = new ACObject(); //用户操作权限
	private ACObject userDenyObj = new ACObject(); //用户拒绝权限

	public void setPublicReadAccess(boolean allow) {
		isPublicReadAllow = allow;
	}

	public void setPublicWriteAccess(boolean allow) {
		isPublicWriteAllow = allow;
	}

	public void setUserAccess(OpType opType, long userId) {
		setUserAccessMap(userAccessObj, opType, true, getUserKey(userId));
	}

	public void unsetUserAccess(OpType opType, long userId) {
		setUserAccessMap(userAccessObj, opType, false, getUserKey(userId));
	}

	public void setUserDeny(OpType opType, long userId) {
		setUserAccessMap(userDenyObj, opType, true, getUserKey(userId));
	}

	public void unsetUserDeny(OpType opType, long userId) {
		setUserAccessMap(userDenyObj, opType, false, getUserKey(userId));
	}

	/**
	 * 描述 : 判断指定用户是否具有读权限
	 *
	 * @param user 用户ID
	 * @return TRUE: 允许, FALSE: 拒绝
	 */
	public boolean isReadAllowed(Long user) {
		return isAllowed(user, readTag);
	}

	/**
	 * 描述 : 判断指定用户是否具有写权限
	 *
	 * @param user 用户ID
	 * @return TRUE: 允许, FALSE: 拒绝
	 */
	public boolean isWriteAllowed(Long user) {
		return isAllowed(user, writeTag);
	}

	/**
	 * Deny wins over everything. For example, with public read on and setUserDeny(READ, 42),
	 * isReadAllowed(42) is false. The per-user grant is consulted only when the matching public
	 * flag is off. A null user throws NullPointerException when it is unboxed for getUserKey.
	 */
	private boolean isAllowed(Long user, String tag) {
		boolean isAllow = false;
		String key = getUserKey(user);

		// 拒绝设置优先, 其次是公共权限, 最后是用户授权
		ACObject authObj = getAuthObjectByKey(userDenyObj, key, false);
		if (authObj != null && authObj.get(tag) != null && (Boolean)authObj.get(tag)) {
			isAllow = false;
		} else if (tag.equals(readTag) && isPublicReadAllow) {
			isAllow = true;
		} else if (tag.equals(writeTag) && isPublicWriteAllow) {
			isAllow = true;
		} else {
			key = getUserKey(user);
			authObj = getAuthObjectByKey(userAccessObj, key, false);
			if (authObj != null && authObj.get(tag) != null && (Boolean)authObj.get(tag)) {
				isAllow = true;
			}
		}

		return isAllow;
	}

	/**
	 * Because create is true, an unset call on a user with no entry still adds an empty entry for
	 * that key. Unsetting removes only the one tag, so a write grant survives unsetting read.
	 */
	private void setUserAccessMap(ACObject accessObj, OpType opType, boolean allow, String key) {
		String tag = null;
		if (opType == OpType.READ) {
			tag = readTag;
		} else if (opType == OpType.WRITE) {
			tag = writeTag;
		}
		ACObject authObj = getAuthObjectByKey(accessObj, key, true);
		if (allow) {
			authObj.put(tag, true);
		} else if (authObj != null) {
			authObj.delete(tag);
		}
	}

	private String getUserKey(long user) {
		return "USER:" + String.valueOf(user);
	}

	private ACObject getAuthObjectByKey(ACObject accessObj, String key, boolean create) {
		ACObject authObj = (ACObject)accessObj.get(key);
		if (authObj == null && create) {
			authObj = new ACObject();
			accessObj.put(key, authObj);
		}
		return authObj;
	}

	public ACObject toObject() {
		ACObject aclObj = new ACObject();
		aclObj.put("isPublicReadAllow", isPublicReadAllow);
		aclObj.put("isPublicWriteAllow", isPublicWriteAllow);
		aclObj.put("userAccessMap", userAccessObj);
		aclObj.put("userDenyMap", userDenyObj);

		return aclObj;
	}
}
