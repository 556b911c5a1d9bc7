/*
 * Formats one log line. LogEntryBuilder gathers the fields through chained setters and build wraps
 * it. toString then emits 23 columns joined by " | " with a newline at the end, printing "-" for
 * any null or empty field. The column order is fixed here, including the timestamp, a constant 1
 * and the literals "android" and "writer", so changing it changes every line written.
 */
package app.analytics;

import android.text.TextUtils;

/**
 *
 * 日志规范结构
 *
 */
public class LogEntry {
    /**
     * Holds the builder itself, not a copy, so setter calls on the same builder after build still
     * change what toString prints.
     */
    LogEntryBuilder builder;

    public LogEntry(LogEntryBuilder builder) {
        this.builder = builder;
    }

    public String formatField(String var) {
        return formatFieldWithSeparator(var, true);
    }

    public String formatFieldWithSeparator(String var, boolean isAppendSeparator) {
        // Null and empty both become "-", so the column stays present. For example, null with the
        // separator gives "- | ", and "x" without it gives "x".
        var =  isEmpty(var) ? "-" : var;
        String separator = isAppendSeparator ? " | " : "";
        return var+separator;
    }

    public boolean isEmpty(String str){
        return TextUtils.isEmpty(str);
    }

    public String toString() {
        // This local variable shadows the builder field, which is reached only as this.builder.
        StringBuilder builder = new StringBuilder();
        if(this.builder == null){
            // A null builder gives an empty string with no newline.
            return  "";
        }
        // Columns in order: timestamp, 1, level, category, action, subject, value, extra,
        // sessionId, sequence, target, label, tag, android, ext1, ext2, writer, ext3 to ext6,
        // wifiAnalyticId, referrer.
        String result =  builder.append(formatField(AnalyticsUtils.getTimestamp())).
                append(formatField(String.valueOf(1))).
                append(formatField(this.builder.level)).
                append(formatField(this.builder.category)).

                append(formatField(this.builder.action)).
                append(formatField(this.builder.subject)).
                append(formatField(this.builder.value)).
                append(formatField(this.builder.extra)).

                append(formatField(this.builder.sessionId)).
                append(formatField(this.builder.sequence)).
                append(formatField(this.builder.target)).

                append(formatField(this.builder.label)).
                append(formatField(this.builder.tag)).
                append(formatField("android")).

                append(formatField(this.builder.ext1)).
                append(formatField(this.builder.ext2)).
                append(formatField("writer")).

                append(formatField(this.builder.ext3)).
                append(formatField(this.builder.ext4)).
                append(formatField(this.builder.ext5)).
                append(formatField(this.builder.ext6)).
                append(formatField(this.builder.wifiAnalyticId)).

                append(formatFieldWithSeparator(this.builder.referrer,false)).
                toString();
        // Only the referrer, the last column, is written without a separator. The newline makes
        // each appended entry exactly one line in the file.
        result += "\n";

        return  result;
    }


    /**
     * 日志建造者
     *
     */

    public static class LogEntryBuilder {

        /**
         * Every field stays null unless its setter is called, and toString then prints "-" for it.
         * The ext fields have no fixed meaning here; EventTracker fills ext1 to ext6 with build,
         * version, channel and device id values.
         */
        private String ext4;
        private String ext3;
        private String ext2;
        private String ext1;
        private String ext6;
        private String ext5;
        private String level;
        private String category;
        private String action;
        private String label;
        private String target;

        private String sessionId;
        private String sequence;
        private String wifiAnalyticId;
        private String referrer;
        private String tag;
        private String subject;

        private String value;
        private String extra;

        public LogEntryBuilder setExt3(String ext3) {
            this.ext3 = ext3;
            return this;
        }

        public LogEntryBuilder setExt2(String ext2) {
            this.ext2 = ext2;
            return this;
        }

        public LogEntryBuilder setExt4(String ext4) {
            this.ext4 = ext4;
            return this;
        }

        public LogEntryBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogEntryBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public LogEntryBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public LogEntryBuilder setLevel(String level) {
            this.level = level;
            return this;
        }

        public LogEntryBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public LogEntryBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public LogEntryBuilder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public LogEntryBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public LogEntryBuilder setTarget(String target) {
            this.target = target;
            return this;
        }

        public LogEntryBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public LogEntryBuilder setSequence(String sequence) {
            this.sequence = sequence;
            return this;
        }

        public LogEntryBuilder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public LogEntryBuilder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public LogEntryBuilder setWifiAnalyticId(String wifiAnalyticId) {
            this.wifiAnalyticId = wifiAnalyticId;
            return this;
        }

        public LogEntryBuilder setExt6(String ext6) {
            this.ext6 = ext6;
            return this;
        }

        public LogEntryBuilder setExt5(String ext5) {
            this.ext5 = ext5;
            return this;
        }

        /**
         * Can be called more than once, and every LogEntry it returns reads this same builder's
         * fields.
         */
        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
