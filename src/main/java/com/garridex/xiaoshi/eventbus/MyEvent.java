/*
 * Carries either an int or a Chapter through EventBus; each constructor sets one field and leaves
 * the other at its default, 0 or null.
 */
package com.garridex.xiaoshi.eventbus;

import com.garridex.xiaoshi.model.Chapter;

/**
 * EventBus payload; the tag says what happened. type carries a step or position
 * ("SpecialistStep", "positionchange"), chapter the course chapter ("chapter").
 */
public class MyEvent {
    public int type;
    public Chapter chapter;

    public MyEvent() {
    }

    public MyEvent(int type) {
        this.type = type;
    }

    public MyEvent(Chapter chapter) {
        this.chapter = chapter;
    }
}
