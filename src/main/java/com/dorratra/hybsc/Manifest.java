/*
 * Declares one permission name constant, namespaced under the application package.
 */
package com.dorratra.hybsc;

public final class Manifest {
	public static final class permission {
		/**极光推送用户自定义的广播接收器所接收到的广播的权限。*/
		public static final String JPUSH_MESSAGE = "com.dorratra.hybsc.permission.JPUSH_MESSAGE";
	}
}
