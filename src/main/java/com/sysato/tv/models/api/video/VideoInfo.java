/*
 * Model of one video as fastjson reads it, with extra fields for live videos and a category code.
 * parseCategory maps type names such as movie or tv to these codes. Most numbers start at -1 or 0
 * and references start at null, so a field the reply leaves out keeps a recognisable default.
 * After loading, normalize fills in the episode count from the episode list when the reply had no
 * count. A single static callback can be told about a video through notifyCallback.
 */
package com.sysato.tv.models.api.video;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.a.e;

import java.io.Serializable;
import java.util.Arrays;

@JSONType
@e
public class VideoInfo implements Serializable {

    /**
     * 视频服务器分类
     */
    public int category = -1;

    /**
     * 直播视频的分类id
     */
    public String videoLiveCategory = null;

    /**
     * 直播视频的id
     */
    public String videoLiveId = null;

    /**
     * Stays -1 when the reply has no id key.
     */
    @JSONField(name = "id")
    public int id           = -1;

    @JSONField(name = "type")
    public String type      = null;

    @JSONField(name = "title")
    public String title     = null;

    @JSONField(name = "image")
    public String image     = null;

    @JSONField(name = "douban_comment_url")
    public String commentUrl    = null;

    @JSONField(name = "description")
    public String description   = null;

    @JSONField(name = "pubdate")
    public String pubDate       = null;

    @JSONField(name = "year")
    public String year          = null;

    @JSONField(name = "play_count")
    public int playCount        = 0;

    @JSONField(name = "avg_score")
    public float score          = 0;

    @JSONField(name = "duration")
    public int duration         = 0;

    /**
     * 电影地区
     */
    @JSONField(name = "area")
    public String area          = null;

    @JSONField(name = "play_addresses")
    public PlayAddress[] playAddresses      = null;

    @JSONField(name = "language")
    public String language      = null;

    @JSONField(name = "tags")
    public Tag[] tags           = null;

    @JSONField(name = "directors")
    public Person[] directors   = null;

    @JSONField(name = "writers")
    public Person[] writers     = null;

    @JSONField(name = "actors")
    public Person[] actors      = null;

    /**
     * Stays -1 when the reply omits the key, and normalize reads that negative value as unset.
     */
    @JSONField(name = "episodes_count")
    public int episodesCount    = -1;

    @JSONField(name = "episodes")
    public Episode[] episodes = null;

    /**
     * 最近的几集
     */
    @JSONField(name = "recent_episode")
    public RecentEpisode recentEpisode = null;

    /**
     * 所有缺失的剧集的集数
     */
    @JSONField(name = "lost_episodes")
    public int[] lostEpisodes   = null;

    @JSONField(name = "is_following")
    public boolean following    = false;

    @JSONField(name = "is_pccw_exclusive")
    public boolean pccwExclusive = false;

    @JSONField(name = "is_manga_video")
    public boolean mangaVideo = false;

    @JSONField(name = "manga_video_id")
    public int mangaVideoId = -1;

    @JSONField(name = "play_url")
    public String playUrl   = null;

    @JSONField(name = "detail_url")
    public String detailUrl = null;

    public VideoRelated.VideoRelatedItem[] relatedItems;

    @JSONField(name = "ad")
    public Ad ad = null;

    @JSONField(name = "is_vip_movie")
    public boolean vipMovie = false;

    @JSONField(name = "vip_bg_image")
    public String vipBgImage = null;

    @JSONField(name = "is_special_video")
    public boolean specialVideo = false;

    @JSONField(name = "is_youtube")
    public boolean youtube = false;

    @JSONField(name = "youtube_id")
    public String youtubeId = null;

    @JSONField(name = "live_url")
    public String liveUrl = null;

    @JSONField(name = "live_description")
    public String liveDescription = null;

    @JSONField(name = "inner_type")
    public int innerType = -1;

    @JSONField(name = "link")
    public String link = null;

    /**
     * No code in this class sets canWatch, so it stays false unless set elsewhere.
     */
    public boolean canWatch = false;

    /**
     * Release state: 1 and 5 play, 8 plays without download, anything else neither.
     */
    @JSONField(name = "status")
    public int status = 0;

    /**
     * Above 0 for paid content.
     */
    @JSONField(name = "pay_type")
    public int payType = 0;

    @JSONType
    public static class Ad implements Serializable {}

    @JSONType
    public static class PlayAddress implements Serializable{
    }

    @JSONType
    public static class Tag implements Serializable{
    }

    @JSONType
    public static class Person implements Serializable{
        @JSONField(name = "name")
        public String name;
    }

    @JSONType
    public static class Episode implements Serializable{

        @JSONField(name = "id")
        public int episodeId;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "link")
        public String link;

    }

    @JSONType
    public static class RecentEpisode implements Serializable{

    }

    /**
     * The comparison is exact, so case matters: "tv" gives 1 but "TV" gives -1, as do null and any
     * unknown name. The seven known names map to 0 through 6 in the order tested, and -1 matches
     * the initial value of category.
     */
    public static int parseCategory(String text) {
        if ("movie".equals(text)) {
            return 0;
        } else if ("tv".equals(text)) {
            return 1;
        } else if ("cartoon".equals(text)) {
            return 2;
        } else if ("variety".equals(text)) {
            return 3;
        } else if ("sport".equals(text)) {
            return 4;
        } else if ("shorts".equals(text)) {
            return 5;
        } else if ("tech".equals(text)) {
            return 6;
        } else {
            return -1;
        }
    }

    /**
     * Fills in what a loaded video leaves out: the episode count, when the server sent the
     * episodes but no count.
     */
    public static void normalize(VideoInfo info) {
        // Only a negative count counts as missing, so a count of 0 sent by the server is kept even
        // when episodes are present. For example, a count of -1 with 12 episodes becomes 12, and
        // an empty array gives 0. A null info throws a NullPointerException.
        if (info.episodesCount < 0 && info.episodes != null) {
            info.episodesCount = info.episodes.length;
        }
    }

    /**
     * One callback shared by all instances; while it is null, notifyCallback does nothing.
     */
    private static VideoInfoCallback  sCallback;


    @Override
    public String toString() {
        // The labels do not match the field names, and not every field appears: relatedItems, the
        // vip fields, status and payType are left out. Null arrays print as null, and nested types
        // without their own toString print in the default Object format.
        return "VideoInfo{" +
                "mId=" + id +
                ", mCategory=" + category +
                ", mVideoLiveCategory=" + videoLiveCategory +
                ", mVideoLiveId=" + videoLiveId +
                ", mType='" + type + '\'' +
                ", mEpisodeNum=" + episodesCount +
                ", mRecentEpisodes=" + recentEpisode +
                ", mEpisodes=" + Arrays.toString(episodes) +
                ", mPublicDate='" + pubDate + '\'' +
                ", mYear='" + year + '\'' +
                ", mPlayCount=" + playCount +
                ", mScore=" + score +
                ", mDuration=" + duration +
                ", mArea='" + area + '\'' +
                ", mLanguage='" + language + '\'' +
                ", mImage='" + image + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mCommentUrl='" + commentUrl + '\'' +
                ", mActors=" + Arrays.toString(actors) +
                ", mDirectors=" + Arrays.toString(directors) +
                ", mWriters=" + Arrays.toString(writers) +
                ", mTags=" + Arrays.toString(tags) +
                ", mLostEpisodes=" + Arrays.toString(lostEpisodes) +
                ", mAddresses=" + Arrays.toString(playAddresses) +
                ", isFollowing=" + following +
                ", isPccwExclusive=" + pccwExclusive +
                ", isMangaVideo=" + mangaVideo +
                ", mMangaVideoId=" + mangaVideoId +
                ", mPlayUrl='" + playUrl + '\'' +
                ", mDetailUrl='" + detailUrl + '\'' +
                ", mAd=" + ad +
                ", mLiveUrl = " + liveUrl +
                ", mLiveDescription = " + liveDescription +
                ", mInnerType = " + innerType +
                ", mLink = " + link +
                ", mIsCanWatch = " + canWatch +
                '}';
    }

    /**
     * Runs on the caller's thread and passes videoInfo, null included, straight to the callback.
     */
    public static void notifyCallback(VideoInfo videoInfo) {
        if (sCallback != null) {
            sCallback.onVideoInfo(videoInfo);
        }
    }

    public interface VideoInfoCallback {
        void onVideoInfo(VideoInfo videoInfo);
    }
}
