/*
 * Category entity that is both a Gson target for remote JSON and a greenDAO row in the CATEGORY
 * table. remoteId holds the server's id, while localId is the boxed local row key, which stays
 * null until CategoryDao inserts the row and writes back the rowid. A static, mutable id-to-colour
 * map backs getColor. The showDivider flag lives only in memory alongside the persisted fields.
 */
package com.melromex.android.model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Category {
    public static final long SAVJETI = 55;
    public static final long SESTRE = 25;
    public static final long AKTUELNOSTI = 44;
    public static final long ODGOVORI = 24;
    public static final long POUCNE_PRICE = 95;
    public static final long RAMAZAN = 87;
    public static final long BRAK_PORODICA = 39;
    public static final long HUMANITARNI = 46;
    public static final long POKAJNICI = 23;
    public static final long SIHR = 36;
    public static final long REKAIK = 40;
    /**
     * Shared by all instances and not synchronized; ids without an entry fall back to black in
     * getColor.
     */
    public static HashMap<Long, Integer> colors = new HashMap<>();

    /**
     * Not one of CategoryDao's columns, so it is never stored in the table.
     */
    private boolean showDivider;
    /**
     * Boxed so that null can mean not yet inserted; CategoryDao.hasKey tests this.
     */
    private Long localId;

    /**
     * Server id, kept apart from localId; nothing in the table makes it unique.
     */
    @SerializedName("id") private long remoteId;
    @SerializedName("count") private long count;
    @SerializedName("link") private String link;
    @SerializedName("name") private String name;
    @SerializedName("slug") private String slug;
    @SerializedName("taxonomy") private String taxonomy;
    @SerializedName("parent") private long parent;

    /**
     * Full constructor used by CategoryDao.readEntity, with arguments in column order 0–7.
     */
    public Category(Long localId, long remoteId, long count, String link, String name, String slug, String taxonomy, long parent) {
        this.localId = localId;
        this.remoteId = remoteId;
        this.count = count;
        this.link = link;
        this.name = name;
        this.slug = slug;
        this.taxonomy = taxonomy;
        this.parent = parent;
    }

    /**
     * No-arg constructor, which Gson uses to create instances before filling fields from JSON.
     */
    public Category() {
    }

    /**
     * There are two setId overloads. This long one boxes its argument, and only the Long one
     * accepts null.
     */
    public void setId(long id) {
        localId = id;
    }

    @Override
    public String toString() {
        return "Category{" +
                "localId=" + localId +
                ", remoteId=" + remoteId +
                ", count=" + count +
                ", link='" + link + '\'' +
                ", name='" + name + '\'' +
                ", slug='" + slug + '\'' +
                ", taxonomy='" + taxonomy + '\'' +
                ", parent=" + parent +
                '}';
    }

    /**
     * The long argument is boxed to a Long key. For example, getColor(55) returns the mapped
     * colour only if colors holds key 55L; otherwise it returns Color.BLACK.
     */
    public static int getColor(long categoryId) {
        if (colors.containsKey(categoryId)) {
            return colors.get(categoryId);
        }
        return Color.BLACK;
    }

    public long getCount() {
        return count;
    }

    /**
     * getId and getLocalId both return localId.
     */
    public Long getId() {
        return localId;
    }

    public String getLink() {
        return link;
    }

    public Long getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public long getParent() {
        return parent;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public String getSlug() {
        return slug;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setId(Long id) {
        this.localId = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public boolean showDivider() {
        return showDivider;
    }
}
