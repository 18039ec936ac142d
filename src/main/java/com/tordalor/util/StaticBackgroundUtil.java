/*
 * Maps string photo keys to bundled drawable resource ids through a fixed, read-only table built
 * once when the class loads. getDrawableForKey looks up a key and returns -1 for a blank or
 * unknown one, and MetricDetailCellUtil swaps a -1 for a default gradient. Keys are hyphenated,
 * while Android resource names use underscores because hyphens are not allowed in them.
 */
package com.tordalor.util;

import com.tordalor.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StaticBackgroundUtil {
    /**
     * This is filled only in the static block below and can be read but not changed afterwards.
     */
    private static final Map<String, Integer> staticPhotoMap;
    static {
        HashMap<String, Integer> temp = new HashMap<>();
        temp.put("airplane", R.drawable.airplane);
        temp.put("pencils", R.drawable.pencils);
        temp.put("apple-tablet", R.drawable.apple_tablet);
        temp.put("autumn-road", R.drawable.autumn_road);
        temp.put("blood-cells", R.drawable.blood_cells);
        temp.put("blue-sky-path", R.drawable.blue_sky_path);
        temp.put("car", R.drawable.car);
        temp.put("cardiogram", R.drawable.cardiogram);
        temp.put("chalkboard", R.drawable.chalkboard);
        temp.put("cogs", R.drawable.cogs);
        temp.put("euros", R.drawable.euros);
        temp.put("fitness", R.drawable.fitness);
        temp.put("food-wheel", R.drawable.food_wheel);
        temp.put("gold", R.drawable.gold);
        temp.put("gold-medal", R.drawable.gold_medal);
        temp.put("grass", R.drawable.grass);
        temp.put("house", R.drawable.house);
        temp.put("ifttt", R.drawable.ifttt);
        // The keys "number" and "numerous" both give the same drawable.
        temp.put("number", R.drawable.numerous);
        temp.put("numerous", R.drawable.numerous);
        temp.put("radio", R.drawable.radio);
        temp.put("runner-sunrise", R.drawable.runner_sunrise);
        temp.put("scale", R.drawable.scale);
        temp.put("sitka", R.drawable.sitka);
        temp.put("snow", R.drawable.snow);
        temp.put("sports-equipment", R.drawable.sports_equipment);
        temp.put("stock-board", R.drawable.stock_board);
        // Some keys map to resources with a different name, such as stopwatch to stopwatch2 and
        // weather to weather2.
        temp.put("stopwatch", R.drawable.stopwatch2);
        temp.put("sunset", R.drawable.sunset);
        temp.put("tech-map", R.drawable.tech_map);
        temp.put("traffic", R.drawable.traffic);
        temp.put("tree-ring", R.drawable.tree_ring);
        temp.put("twitter-followers", R.drawable.twitter_followers);
        temp.put("venetian-clock", R.drawable.venetian_clock);
        temp.put("wave", R.drawable.wave);
        temp.put("waves", R.drawable.waves);
        temp.put("weather", R.drawable.weather2);
        temp.put("wok", R.drawable.wok);
        temp.put("zapier", R.drawable.zapier);
        temp.put("abstract-aqua", R.drawable.abstract_aqua);
        temp.put("abstract-blue-diagonal", R.drawable.abstract_blue_diagonal);
        temp.put("abstract-blue-wavy", R.drawable.abstract_blue_wavy);
        temp.put("abstract-bokeh", R.drawable.abstract_bokeh);
        temp.put("cyclist", R.drawable.cyclist);
        // Both nest smoke keys share one drawable.
        temp.put("nest-smoke", R.drawable.nest_smoke_photo);
        temp.put("nest-smokecoalarm", R.drawable.nest_smoke_photo);
        temp.put("nest-thermostat", R.drawable.nest_thermostat_photo);
        temp.put("champagne", R.drawable.champagne);
        // Once the map is wrapped as unmodifiable, temp is no longer referenced, so no one can
        // change the entries.
        staticPhotoMap = Collections.unmodifiableMap(temp);
    }

    public static int getDrawableForKey(String photoKey) {
        // Checking containsKey first avoids unboxing a null from get, which would throw
        // NullPointerException. Keys are case-sensitive, so "car" gives R.drawable.car but "Car"
        // gives -1.
        return (TextUtil.isBlank(photoKey) || (!staticPhotoMap.containsKey(photoKey))) ? -1 : staticPhotoMap.get(photoKey);
    }
}
