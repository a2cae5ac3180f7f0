package android.support.v4.widget;

// SKELETON: to be written from its callers
public class StaggeredGridView {
}
