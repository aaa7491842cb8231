/*
 * Key/value pair of a channel attribute, built from attributesUpdated pushes.
 */
package com.rz.gms.channel.bean

data class GMSChannelAttribute(val key: String, val value: String)
