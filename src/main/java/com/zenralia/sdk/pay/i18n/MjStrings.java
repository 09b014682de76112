/*
 * Builds the translation table as one JSON text: an object keyed by MjSupportCountry names, each
 * holding the keys cancel, confirm, pay_msg_1, pay_msg_2 and installation. MjI18N parses it once
 * and joins pay_msg_1, the amount and pay_msg_2, so an empty pay_msg_1 puts the amount first.
 */
package com.zenralia.sdk.pay.i18n;

public class MjStrings {

	public String getJsonStrings() {
		// Keys must match MjSupportCountry names exactly. UNKNOW has no entry, so lookups for it
		// return the raw key.
		return "{"
				+ "\"ZH_CN\":{\"cancel\":\"取消\",\"confirm\":\"确定\",\"pay_msg_1\":\"你将消费\",\"pay_msg_2\":\"魔币~\","
				+ "\"installation\":\"继续游戏请先安装暴风魔镜\"},"

				+ "\"EN_US\":{\"cancel\":\"cancel\",\"confirm\":\"confirm\",\"pay_msg_1\":\"\",\"pay_msg_2\":\" Mobi will be paid~\","
				+ "\"installation\":\"Please installing zenralia application before play game\"},"

				+ "\"KO_KR\":{\"cancel\":\"취소\",\"confirm\":\"확인\",\"pay_msg_1\":\"\",\"pay_msg_2\":\" Mobi will be paid~\","
				+ "\"installation\":\"Please installing zenralia application before play game\n\"},"

				+ "\"ZH_SG\":{\"cancel\":\"取消\",\"confirm\":\"确定\",\"pay_msg_1\":\"你将消费\",\"pay_msg_2\":\"魔币~\","
				+ "\"installation\":\"继续游戏请先安装暴风魔镜\"},"

				+ "\"ZH_TW\":{\"cancel\":\"取消\",\"confirm\":\"確認\",\"pay_msg_1\":\"妳將消費\",\"pay_msg_2\":\"魔幣~\","
				+ "\"installation\":\"繼續遊戲請先安裝暴風魔鏡\"},"

				+ "\"ZH_HK\":{\"cancel\":\"取消\",\"confirm\":\"確認\",\"pay_msg_1\":\"妳將消費\",\"pay_msg_2\":\"魔幣~\","
				+ "\"installation\":\"繼續遊戲請先安裝暴風魔鏡\"}" + "}";
	}
}
