package com.seldara.digi.member.model;

/**
 * One top-up channel of the list that TopUpChannelListExpandActivity shows. No existing caller
 * reads a field.
 */
public class TopUpChannel {
}
