package com.cyveto.zenralia.input.base;

/**
 * Key and move callbacks return true to consume an event. onBluetoothAdapterStateChanged carries
 * no uniqueName because it covers the whole adapter.
 */
public interface ZenraliaInputCallback {

	/**
	 * 当有Zenralia设备插入时候回调。 插入的设备分HID设备和私有设备两种，私有设备为内部适配的Zenralia设备，其信息可以从配置文件获取，HID
	 * 设备为未做过适配的系统HID设备，基本上设备信息无法获取
	 * 
	 * @param uniqueName
	 *            Zenralia设备名
	 */
	void onZenraliaDeviceAttached(String uniqueName);

	/**
	 * 当设备拔出时候回调
	 * 
	 * @param uniqueName
	 *            Zenralia设备名
	 */
	void onZenraliaDeviceDetached(String uniqueName);

	/**
	 * 当有按键被按下时被回调
	 * 
	 * @param uniqueName
	 * @param keycode
	 * @return 返回true 事件不会被上传，返回false 上传事件
	 */
	boolean onZenraliaKeyDown(String uniqueName,int keycode);

	/**
	 * 当有按键被长按时被回调
	 * 
	 * @param uniqueName
	 * @param keycode
	 * @return 返回true 事件不会被上传，返回false 上传事件
	 */
	boolean onZenraliaKeyLongPress(String uniqueName,int keycode);

	/**
	 * 当有按键被弹起时被回调
	 * 
	 * @param uniqueName
	 * @param keycode
	 * @return 返回true 事件不会被上传，返回false 上传事件
	 */
	boolean onZenraliaKeyUp(String uniqueName,int keycode);

	/**
	 * 回调函数 当有操纵杆移动或者转动，陀螺仪数据更新，能够获取他的值
	 *
	 * @param uniqueName
	 * @param axis
	 * @param value
	 * @return 返回true 事件不会被上传，返回false 上传事件
	 */
	boolean onZenraliaMove(String uniqueName,int axis, float value);

	/**
	 * 回调函数 当有操纵杆移动或者转动，陀螺仪数据更新，能够获取他的值
	 *
	 * @param uniqueName
	 * @param axis
	 * @param start
	 * @param end
	 * @param value
	 * @return 返回true 事件不会被上传，返回false 上传事件
	 */
	boolean onZenraliaMove(String uniqueName,int axis, float start, float end, float value);

	
	/**
	 * The touchpad callbacks return void, so unlike key and move callbacks they cannot stop an
	 * event from being passed on.
	 */
	void onTouchPadPos(String uniqueName, float x, float y); 
	
	void onTouchPadStatusChange(String uniqueName, boolean isPressed);
	/**
	 * 当蓝牙状态改变时会被回调
	 * 
	 * @param state
	 *            BluetoothAdapter.STATE_OFF 蓝牙关闭 BluetoothAdapter.STATE_ON
	 *            蓝牙打开
	 */
	void onBluetoothAdapterStateChanged(int state);

}
