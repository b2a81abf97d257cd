/*
 * Holds one shared FinalHttp. The private constructor stops outside creation, and getFinalHttp
 * builds the instance on its first call and then keeps returning it.
 */
package com.et.wochegang.singleclasses;

import net.tsz.afinal.FinalHttp;

/**
 * 专用来创建FinalHttp对象！！其它地方用用很显然，但是请注意！！，其它地方用起来很不爽，并且很容易出现不是自己想要的结果
 * 也就是说这个对象是一个单利对象，整个程序运行，FinalHttp只会存在一个对象
 *
 */
public class ObjFinalHttp extends FinalHttp {
	
	private static ObjFinalHttp instance=null;
	
	
	private ObjFinalHttp()
	{
		
	}
	
	public static ObjFinalHttp getFinalHttp()
	{
		if (instance==null) {
			instance=new ObjFinalHttp();
		}
		return instance;
	}

}
