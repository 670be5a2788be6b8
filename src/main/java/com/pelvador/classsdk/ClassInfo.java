/*
 * Plain data holder for a joined class. It has top-level tokens, state strings and stream
 * addresses, plus nested groups for the class, the joining user, message and chat servers,
 * document state, page URLs, reporting, recording and the H5 room. Every field is public, mutable
 * and unchecked. Ints read 0 and strings read null until filled, except
 * Record.resource_course_type, which starts at -1. WatchLive reads isH5Webinar, rtmpUrl,
 * pass.room_id and pass.token.
 */
package com.pelvador.classsdk;

/**
 * 课堂信息：加入课堂时由服务端返回的数据填充。
 * Every nested object is created with the ClassInfo, so a join response can be written into it
 * field by field.
 */
public class ClassInfo {

    /**
     * Because these are non-null from construction, readers such as WatchLive can use pass.room_id
     * without a null check on pass.
     */
    public Webinar webinar = new Webinar();
    public Join join = new Join();
    public Message message = new Message();
    public Chat chat = new Chat();
    public Doc doc = new Doc();
    public ViewPageUrls view_page_urls = new ViewPageUrls();
    public Report report = new Report();
    public Record record = new Record();
    public Pass pass = new Pass();

    /**
     * H5（PaaS）课堂
     */
    public boolean isH5Webinar;
    public String token;
    public String mic_token;
    public String banchatall;
    /**
     * These state values are strings; compare them as text.
     */
    public String mutingall;
    public String allowopenhand;
    public String openhand;
    public String currentSpeakerFavorNum;
    /**
     * 直播调度地址
     */
    public String rtmpUrl;
    /**
     * 回放调度地址
     */
    public String videoUrl;

    /**
     * An unset type reads 0, which is none of the listed states.
     */
    public static class Webinar {
        public String id;
        public String subject;
        public String user_id;
        public String introduction;
        public String publish_url;
        public String aid;
        public String dispatch;
        public String report_url;
        public String broadcast_id;
        public String resource_id;
        public String resource_type;
        public int status;
        public int layout;
        /**
         * 课堂状态：1 直播中，2 未开始，3 回放，5 已结束，6 上麦中
         */
        public int type;
        public int course_type;
        public int viewing_conditions;
        public int real_duration;
        public int interstitial;
        public int sync_mode;
        public boolean is_broadcast;
        /**
         * Nested objects are created eagerly here as well.
         */
        public InterstitialRate interstitialRate = new InterstitialRate();
        public ExamInitInfo examInitInfo = new ExamInitInfo();
        public AnswerQuestionInfo answerQuestionInfo = new AnswerQuestionInfo();
    }

    public static class InterstitialRate {
        public String record_id;
        public int progress_rate;
        public int is_pause;
    }

    public static class ExamInitInfo {
        public String examing;
        public String naire_id;
        public String push_time;
        public String push_user;
        public String naire_status;
        public String user_status;
    }

    public static class AnswerQuestionInfo {
        public String answing_question_id;
        public String bu;
    }

    /**
     * The joining user's session data, all kept as strings.
     */
    public static class Join {
        public String id;
        public String nick_name;
        public String role_type;
        public String session_id;
        public String banchat;
        public String no_mic;
    }

    public static class Message {
        public String srv;
        public String token;
    }

    public static class Chat {
        public String srv;
        public String publish_url;
    }

    public static class Doc {
        public String srv;
        public String curr_step;
        public String curr_page;
        public String curr_file;
        public String doc_type;
        public String total_page;
        public String converted_age;
        public String swf_url;
        public String skin_url;
        public String doc_mode;
        public String whiteboard_url;
    }

    public static class ViewPageUrls {
        public String doc;
        public String board;
        public String answer;
        public String chat;
        public String record;
        public String mediaplayer;
        public String mixvideo;
        public String questionnaire;
        public String questionnaire_answer;
    }

    public static class Report {
        public String vid;
        public String vfid;
        public String extra;
        public String app_id;
        public String aid;
    }

    /**
     * play_type and resource_type default to 0.
     */
    public static class Record {
        public String play_url;
        public String msg_url;
        public String duration;
        public String doc_version;
        public String vod_id;
        public String record_webinar_id;
        public String doc_local_url;
        public int play_type;
        public int resource_type;
        /**
         * -1：沿用课堂的 course_type
         */
        public int resource_course_type = -1;
    }

    /**
     * When isH5Webinar is set, WatchLive.start passes room_id and token to the live player.
     */
    public static class Pass {
        public String app_id;
        public String token;
        public String channel_id;
        public String paas_im_channel_id;
        public String inav_id;
        public String room_id;
    }
}
