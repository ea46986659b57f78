/*
 * Shared string constants: the LOAD_URL key and the site page URLs, which MainActivityT assigns to
 * its tabs and RequestController uses as its default base URL.
 */
package com.talmevan.zes.configs;

public interface XXConstant {
    String LOAD_URL = "load_url";
    String HOME_URL ="https://www.gameportal.example/";
    String HOME_HISTORY_URL ="https://www.gameportal.example/esports/index/history";
    String HOME_SEACHER_URL = "https://www.gameportal.example/search";
    String HOME_STORE_URL = "https://www.gameportal.example/Mall";
    String HOME_MINE_URL = "https://www.gameportal.example/user/index";
    String HOME_REPORT_URL = "https://www.gameportal.example/Portal";

}
