/*
 * Finds the child views of a list row and sets text or images on them. Each child it finds is
 * cached in a SparseArray stored as the row view's tag, so later lookups skip findViewById. One
 * shared instance is reached through getInstance. Every setter finds its view through findView and
 * returns that instance, so calls can be chained. The row's tag belongs to the cache: a tag of any
 * other type makes the cast in findView throw.
 */
package com.q1.sdk.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表item的view查找与赋值辅助类
 */
public class ViewHolderHelper {

    /**
     * The holder class is first loaded when getInstance runs, so the instance is created lazily by
     * the class loader.
     */
    private static class SingletonHolder {
        private static final ViewHolderHelper INSTANCE = new ViewHolderHelper();
    }

    public static ViewHolderHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private  ViewHolderHelper(){

    }

    /**
     * True for null, for the literal text "null" or "NULL", and for text made only of space
     * characters. For example, "  " has length 0 once spaces are removed. Tabs are not stripped.
     */
    private boolean isBlankText(String str) {
        return str == null || "null".equals(str) || "NULL".equals(str) ||
                str.replace(" ", "").length() == 0;
    }

    // 子view按id缓存在convertView的tag(SparseArray)中
    public <T extends View> T findView(View convertView,int viewId){
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(viewId);
        // If findViewById returns null, that null is cached, and the next call searches again
        // because get returns null.
        if (childView == null) {
            childView = convertView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }

        // The unchecked cast fails only when the caller assigns the result to a view type that
        // does not match.
        return (T) childView;
    }

    public ViewHolderHelper setText(View convertView,int viewId,int resId){
        TextView tv = findView(convertView,viewId);
        tv.setText(resId);
        return getInstance();
    }

    public ViewHolderHelper setImage(View convertView,int viewId,Drawable res){
        ImageView imageView = findView(convertView,viewId);
        imageView.setImageDrawable(res);
        return getInstance();
    }

    public ViewHolderHelper setText(View convertView,int viewId,String text){
        TextView tv = findView(convertView,viewId);
        tv.setText(text);
        return getInstance();
    }
    public ViewHolderHelper setTextAndDrawables(View convertView,int viewId,String text, Drawable left, Drawable right){
        TextView tv = findView(convertView,viewId);
        // Blank text, as isBlankText defines it, is shown as an empty string.
        tv.setText(isBlankText(text) ? "" : text);

        // Top and bottom are passed as null, so any drawables there are removed; a null left or
        // right also clears that side.
        tv.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);

        return getInstance();
    }

    public ViewHolderHelper setRightDrawable(View convertView,int viewId,Drawable res){
        TextView tv = findView(convertView,viewId);
        // All four sides are replaced, so a left drawable set earlier by setTextAndDrawables is
        // removed.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, res, null);

        return getInstance();
    }

}
