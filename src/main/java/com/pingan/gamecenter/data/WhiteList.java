/*
 * Holds a list of package ids, parsed from JSON of the form {"packageIds":[...]}.
 */
package com.pingan.gamecenter.data;

import java.util.List;

/**
 * 包名白名单
 */
public class WhiteList {
    private List<String> packageIds;
}
