package com.lordenix.model;

// SKELETON: to be written from its callers
public class Dynamic {
}
