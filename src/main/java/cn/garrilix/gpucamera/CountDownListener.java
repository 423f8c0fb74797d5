/*
 * Callback for the four photo-delay choices, one method per choice.
 */
package cn.garrilix.gpucamera;

public interface CountDownListener {

    // 无延时拍照
    void onNoDelay();

    // 三秒延时拍照
    void onThreeSeconds();

    // 五秒延时拍照
    void onFiveSeconds();

    // 十秒延时拍照
    void onTenSeconds();

}
