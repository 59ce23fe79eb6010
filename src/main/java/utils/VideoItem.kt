/*
 * A plain holder for one entry of a video list. Every field starts null, and type starts at 0,
 * which the adapters treat as a video rather than an ad.
 */
package utils

/** A video of the backend's list, or an ad slot (type 2) between them. */
class VideoItem {
    var videoId: String? = null
    /** The JSON's video_disp_name. */
    var title: String? = null
    var thumbnail: String? = null
    /** The JSON's video_name: the video file's URL. */
    var url: String? = null
    var userView: String? = null
    var userDownload: String? = null
    /** 1 a video, 2 an ad slot. */
    var type: Int = 0
}
