/*
 * Declares the payment hooks a MIDlet game calls: optional start-up, one pay call per pay point
 * with its code, name and price, then isPayed to check completion, plus more-games, exit and
 * picture-setting hooks.
 */
package fensavia.inter;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public interface Pay {

	/**
	 * 初始化米市，并非必要
	 */
	public abstract void gameStart(MIDlet m, Displayable callback);

	/**
	 * Overload of gameStart that takes no MIDlet or return screen.
	 */
	public abstract void gameStart();
	
	/**
	 * 支付，每个支付点调用一次
	 */
	public abstract boolean pay(MIDlet m, Displayable callback, int payCode,
			String payName, int price);

	/**
	 * 返回游戏主菜单，如果未实现更多游戏支付，直接返回游戏界面
	 */
	public abstract void more(MIDlet m);

	/**
	 * 显示退出菜单，如果未实现退出界面，直接退出游戏
	 */
	public abstract void exit(MIDlet m);

	/**
	 * 如果手机支持从网络上获取图片，则加载picUrl表示支持，否则不调用
	 * g标准配置手机可直接加载img资源中文件
	 */
	public abstract void setPicUrl(String picUrl);
	
	/**
	 * 如果在sp上需要画图，如中文，可忽略
	 * 在png中显示中文
	 * @param i 包含中文的图片
	 */
	public abstract void setPicUrl(Image i);

	/**
	 * 是否完成支付，如果返回为true则直接将payCode标记为已支付状态
	 */
	public boolean isPayed();
}
