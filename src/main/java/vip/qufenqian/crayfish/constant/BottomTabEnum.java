/*
 * Tab identifiers whose constant names are the module names themselves, so renaming a constant
 * changes the module name it stands for.
 */
package vip.qufenqian.crayfish.constant;

/**
 * The bottom tabs by module name.
 */
public enum BottomTabEnum {
    native_netflow_accelerate,
    native_wifi_free,
    native_wifi_free2,
    qfq_web_netflow,
    qfq_web_walk,
    qfq_web_job,
    qfq_web_idiom,
    qfq_web_scrapcard,
    qfq_web_lucky_turntable,
    qfq_web_lucky_packet,
    qfq_web_draw_packet,
    qfq_web_withdraw
}
