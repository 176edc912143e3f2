// Stand-in for ChipsLayoutManager's gravity resolver (see ChipsLayoutManager).
package com.beloo.widget.chipslayoutmanager.gravity;

public interface IChildGravityResolver {
    int getItemGravity(int position);
}
