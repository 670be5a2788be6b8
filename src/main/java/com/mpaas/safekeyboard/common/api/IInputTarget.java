package com.mpaas.safekeyboard.common.api;

/**
 * 安全键盘的输入目标：提供输入参数，接收键盘的输入结果
 */
public interface IInputTarget {
    InputParams getParams();

    /**
     * 添加字符
     *
     * @param status 0 成功，1 已达最大长度
     * @param size   已输入的字符数
     * @param text   显示的文字（明文或占位符）
     * @param type   字符类型，失败时为 -1
     */
    void onKeyboardAdd(int status, int size, String text, int type);

    void onKeyboardDelete(int size);

    void onKeyboardClear();

    /** 加密结果，没有输入时为 null */
    void onFinishedInput(String encrypted);

    void onLineFeedKeyClicked();
}
