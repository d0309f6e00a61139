/*
 * Mutable float point with a link to the next vertex, forming singly linked chains.
 */
package com.garridex.xiaoshi.widget.ratingstar;

class VertexF {

    public float x;
    public float y;
    public VertexF next;

    public VertexF() {

    }

    public VertexF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
