/*
 * Maps one post from JSON through Gson and derives display values from it. The summary, thumbnail
 * and full image URLs, relative time and video URL are computed on demand from the mapped fields,
 * with empty-string or empty-list fallbacks where the source object is missing. getParsedContent
 * builds a complete HTML page. It may append a video iframe, sizes every iframe to a 16:9 height
 * based on the screen width, rewrites protocol-relative sources and wraps the body in CSS scaled
 * by a text-size preference. It reads global state from App.instance and, unlike the other
 * getters, rewrites the stored content HTML in place.
 */
package com.melromex.android.model;

import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.melromex.android.App;
import com.melromex.android.logging.Logger;
import com.melromex.android.prefs.Prefs;
import com.melromex.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Post {

    @SerializedName("author")
    private long authorId;

    @SerializedName("_embedded")
    private Embedded embedded;

    @SerializedName("categories")
    private List<Long> categoryIds;

    @SerializedName("comments_status")
    private String commentsStatus;

    @SerializedName("content")
    private Content content;

    @SerializedName("date")
    private String date;

    @SerializedName("excerpt")
    private Excerpt excerpt;

    @SerializedName("featured_media")
    private long featuredMediaId;

    @SerializedName("id")
    private long id;

    @SerializedName("link")
    private String link;

    @SerializedName("_links")
    private Map<String, List<Map<String, String>>> links;

    @SerializedName("slug")
    private String slug;

    @SerializedName("sticky")
    private boolean sticky;

    @SerializedName("tags")
    private List<Long> tagIds;

    @SerializedName("title")
    private Title title;

    @SerializedName("meta_box")
    private MetaBox metaBox;

    /**
     * Has no SerializedName and starts at 0; callers change it through setTitleColor.
     */
    private int titleColor = 0;

    /**
     * Returns a new empty list when the post had no meta_box; otherwise it returns the gallery
     * list as mapped.
     */
    public List<Media> getGallery() {
        if (metaBox == null) {
            return new ArrayList<>();
        } else {
            return metaBox.gallery;
        }
    }

    public String getVideoUrl() {
        if (metaBox == null) {
            return "";
        } else {
            return metaBox.videoUrl;
        }
    }

    /**
     * The meta_box JSON object, read only through getGallery, getVideoUrl and getParsedContent.
     */
    public static class MetaBox {
        @SerializedName("galerija")
        private List<Media> gallery;

        @SerializedName("video_url_id")
        private String videoUrl;
    }

    /**
     * A static parser shared by all posts for the date field; the pattern has no zone, so the text
     * is read in the device's default time zone.
     */
    public static SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    /**
     * Converts the excerpt HTML to plain text and caps it at 100 characters plus an ellipsis. A
     * 150-character excerpt becomes its first 100 characters followed by three dots, 103 in all,
     * while 100 or fewer come back unchanged. No excerpt gives an empty string.
     */
    public String getSummary() {
        String summary = "";
        if (excerpt != null) {
            summary = Html.fromHtml(excerpt.getRendered()).toString();
            if (summary.length() > 100) {
                summary = summary.substring(0, 100) + "...";
            }
        }
        return summary;
    }

    /**
     * Takes the thumbnail source URL of the first featured media entry embedded with the post.
     * Returns an empty string if the media list is empty or any step from embedded down to the
     * thumbnail is null.
     */
    public String getThumb() {
        return embedded != null && embedded.getMedia() != null &&
            embedded.getMedia().size() > 0 && embedded.getMedia().get(0).getMediaDetails() != null &&
            embedded.getMedia().get(0).getMediaDetails().getSizes() != null
            && embedded.getMedia().get(0).getMediaDetails().getSizes().getThumb() != null ?
            embedded.getMedia().get(0).getMediaDetails()
                .getSizes()
                .getThumb()
                .getSourceUrl() : "";
    }

    /**
     * Follows the same path as getThumb but ends at the full size variant, giving the same value
     * as Media.getFull on the first embedded item.
     */
    public String getFull() {
        return embedded != null && embedded.getMedia() != null &&
            embedded.getMedia().size() > 0 && embedded.getMedia().get(0).getMediaDetails() != null &&
            embedded.getMedia().get(0).getMediaDetails().getSizes() != null
            && embedded.getMedia().get(0).getMediaDetails().getSizes().getFull() != null ? embedded.getMedia()
            .get(0).getMediaDetails().getSizes().getFull().getSourceUrl() : "";
    }

    /**
     * Parses date and lets DateUtils phrase it relative to now; if the text does not fit the
     * pattern, the raw date string is returned instead.
     */
    public String getTimeAgo() {
        try {
            Date d = simpleDateFormat.parse(date);
            return DateUtils.getRelativeTimeSpanString(d.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public String getParsedContent() {
        // Embedded frames get a height of 9/16 of the screen width in dp, truncated: 360 dp gives
        // 202.5, which the cast turns into 202.
        int screenWidthDp = App.instance.getResources().getConfiguration().screenWidthDp;
        int height = (int) (screenWidthDp * 9.0 / 16.0);

        Logger.d("Post", "screenWidthDp=" + screenWidthDp + " height=" + height);

        // Appends an embed iframe only when the meta box has a video URL and its extracted id is
        // not already in the content. After the first append the id is present, so repeated calls
        // do not add duplicate players.
        if (metaBox != null && !TextUtils.isEmpty(metaBox.videoUrl)) {
            String youtubeVideoId = Utils.getYoutubeVideoId(metaBox.videoUrl);
            if (!content.getRendered().contains(youtubeVideoId)) {
                String videoUrl = "https://www.youtube.com/embed/" + youtubeVideoId;
                String iframe = "<br><iframe frameBorder='0' width='100%' height='100%' " +
                        "src='" + videoUrl + "'/>";
                getContent().setRendered(getContent().getRendered() + iframe);
            }
        }

        // Jsoup parsing runs only when the text contains iframe, leaving other content unparsed.
        if (getContent().getRendered().contains("iframe")) {
            Document document = Jsoup.parse(getContent().getRendered());
            Elements iframes = document.getElementsByTag("iframe");

            Log.d("Post", "iframes: " + iframes.size());

            for (Element element : iframes) {
                Logger.d("Post", "iframe=" + element.data());
                // Overrides each iframe's height with the computed value, including the iframe
                // appended above.
                element.attr("height", height + "px");
            }
            // Jsoup writes attributes with double quotes, so this replacement turns src="//
            // protocol-relative sources into https ones; the rewritten HTML then replaces the
            // stored content.
            content.setRendered(document.toString().replace("src=\"//", "src=\"https://"));
        }

        // Text sizes grow by half the saved scale, using integer division. A preference of 4 gives
        // body 17 and headline 20, 3 gives 16 and 19, and an unset preference reads as 0.
        int bodyScale = 15 + App.instance.prefs.getInt(Prefs.TEXT_SCALE, 0) / 2;
        int headlineScale = 18 + App.instance.prefs.getInt(Prefs.TEXT_SCALE, 0) / 2;
        Logger.dL("Post", "content: " + content.getRendered());
        // The CSS template receives the body size, the headline size and a color string as its
        // three format arguments, in that order.
        return "<html><head>" + String.format(App.instance.css, bodyScale, headlineScale,
            "#d51e25") +
            "</head><body>" + content.getRendered() +
            "</body></html>";
    }

    @Override
    public String toString() {
        return "Post{" + "id=" + id + ", title=" + title + ", content=" + content +
            ", excerpt=" + excerpt + ", date='" + date + '\'' + ", slug='" + slug + '\'' +
            ", link='" + link + '\'' + ", authorId=" + authorId + ", featuredMediaId=" +
            featuredMediaId + ", commentsStatus='" + commentsStatus + '\'' + ", sticky=" +
            sticky + ", categoryIds=" + categoryIds + ", tagIds=" + tagIds + ", links=" +
            links + '}';
    }

    public Content getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public Map<String, List<Map<String, String>>> getLinks() {
        return links;
    }

    public String getSlug() {
        return slug;
    }

    public Title getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * The _embedded block; only the featured media list has a getter.
     */
    public static class Embedded {

        @SerializedName("wp:featuredmedia")
        private List<Media> media;

        @SerializedName("wp:term")
        private List<List<Term>> terms;

        public List<Media> getMedia() {
            return media;
        }
    }

    /**
     * Shared shape of the title, content and excerpt objects, whose rendered key Gson fills by
     * field name.
     */
    private static class Rendered {

        private String rendered;

        @Override
        public String toString() {
            return "Rendered{" + "rendered='" + rendered + '\'' + '}';
        }

        public String getRendered() {
            return rendered;
        }

        public void setRendered(String rendered) {
            this.rendered = rendered;
        }
    }

    public static class Excerpt extends Rendered {
    }

    public static class Title extends Rendered {
    }

    public static class Content extends Rendered {
    }
}
