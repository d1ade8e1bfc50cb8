/*
 * Stores a 2D transform: translation set at construction, with scale starting at 1 (no scaling),
 * rotation at 0 and alpha at 0. The setters change those fields individually.
 */
package com.jb.ggbook.ui.component;

class TransformState {
    
    public float translateX = 0;

    public float translateY = 0;

    public float scale = 1;

    public float rotation = 0;

    public float alpha = 0; 
    
    TransformState(float translateX, float translateY){
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    
}
