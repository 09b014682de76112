/*
 * Pairs a message string with the webview that sent it; SuperTool queues these.
 */
package com.ralvenex.tool;

import io.dcloud.common.DHInterface.IWebview;

public class H5Msg {
	public IWebview pwebview;
	public String msg;
	public H5Msg(IWebview webview,String msg){
		this.pwebview = webview;
		this.msg = msg;
	}
}
