package com.caldazo.lame;

/** 
 *  编译时自动生成的资源类,不需要程序员维护
 *
 */
public final class R {
	/** 
	 * string 类
	 */
    public static final class string {
    	/** 应用程序名称 */
        public static final int app_name=0x7f060008;
    }
    
    /** 
     * drawable 类
     */
    public static final class drawable {
    	/** 应用程序图标 */
        public static final int ic_launcher=0x7f02000d;
    }
}
