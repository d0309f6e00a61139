// Stand-in for Baidu search's CityInfo: a city suggested for an ambiguous keyword, with the number
// of places found there.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
