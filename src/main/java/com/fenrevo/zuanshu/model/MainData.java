/*
 * Immutable holder of three ints, id, name and img, compared by value: equals matches only when
 * all three are equal, and hashCode mixes them in the same order.
 */
package com.fenrevo.zuanshu.model;

public final class MainData {

    private final int id;
    private final int name;
    private final int img;

    public MainData(int id, int name, int img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public final int getId() {
        return id;
    }

    public final int getName() {
        return name;
    }

    public final int getImg() {
        return img;
    }

    @Override
    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof MainData) {
                MainData other = (MainData)o;
                if(this.id == other.id && this.name == other.name && this.img == other.img) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31, e.g. id 1, name 2, img 3 gives (1*31+2)*31+3 =
        // 1026; equal objects always get equal hashes.
        return (this.id * 31 + this.name) * 31 + this.img;
    }

    @Override
    public String toString() {
        return "MainData(id=" + this.id + ", name=" + this.name + ", img=" + this.img + ")";
    }
}
