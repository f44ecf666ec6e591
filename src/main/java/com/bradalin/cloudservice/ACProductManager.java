/*
 * Package-private class implementing ACProductMgr without declaring any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACProductMgr;

class ACProductManager implements ACProductMgr {
}
