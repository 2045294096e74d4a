package com.seldara.digi.member.model;

/**
 * One top-up channel of the list that TopUpChannelListExpandActivity shows (GET
 * api-commons/commons/topupchannel): the channel's name (a bank or outlet) and its top-up
 * instructions, which TopUpChannelAdapterExpandList shows when the row is expanded. Gson uses the
 * field names as JSON keys.
 */
public class TopUpChannel {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
