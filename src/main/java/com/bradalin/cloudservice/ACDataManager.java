/*
 * Package-private class implementing ACDataMgr without declaring any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDataMgr;

class ACDataManager implements ACDataMgr {
}
