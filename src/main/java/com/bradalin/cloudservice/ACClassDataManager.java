/*
 * Package-private class implementing ACClassDataMgr without declaring any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACClassDataMgr;

class ACClassDataManager implements ACClassDataMgr {
}
