package com.renrerio.mg.opsdk.webview.components;

/**
 * 微信应用分享接口，用户可根据自己需求实现该接口，以完成微信分享的功能
 */
public interface WechatShareInterface {

    /**
     * 分享图片
     * @param scene 分享场景
     * @param imageUrl 图片网址
     */
    void shareImage(boolean scene,String imageUrl);

    /**
     * 分享文字
     * @param scene 分享场景
     * @param text 文字内容
     */
    void shareText(boolean scene,String text);

    /**
     * 分享链接
     * @param scene 分享场景
     * @param webPageUrl 网页链接
     * @param title 链接标题
     * @param description 链接描述
     * @param imageUrl 封面图片
     */
    void shareUrl(boolean scene,String webPageUrl,String title,String description,String imageUrl);

    /**
     * 分享小程序
     * @param scene 分享场景
     * @param webPageUrl 网页链接
     * @param programType 小程序类型
     * @param userName 小程序原始id
     * @param path 小程序页面路径
     * @param withShareTicket 是否使用带 shareTicket 的分享
     * @param title 小程序消息title
     * @param description 小程序消息desc
     * @param imageUrl 小程序消息封面图片
     */
    void shareMiniProgram(boolean scene,String webPageUrl,int programType, String userName,String path,
            boolean withShareTicket, String title, String description, String imageUrl);
}
