/*
 * Package-private class implementing ACWeatherMgr without declaring any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACWeatherMgr;

class ACWeatherManager implements ACWeatherMgr {
}
