package cn.iwgang.familiarrecyclerview;

// SKELETON: to be written from its callers
public interface FamiliarRecyclerView {
}
