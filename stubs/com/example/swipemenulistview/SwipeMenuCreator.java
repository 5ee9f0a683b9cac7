// Stand-in for SwipeMenuListView's SwipeMenuCreator: fills the menu of one list row.
package com.example.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
