/*
 * Fault knowledge base parsed from the bundled knowledge.json asset into question entries, each
 * with a title, a picture URL and an answer. load parses the file on first use and caches the
 * result in a static field.
 */
package com.syleria.phone.model;

import com.syleria.phone.core.App;
import com.syleria.phone.utility.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeBase {

    // 单例实例
    private static KnowledgeBase instance;

    /**
     * 获取故障库对象，从程序assets目录读取
     */
    public static KnowledgeBase load() {
        // 加载并解析故障库数据
        if (null == instance) {
            // Needs App.onCreate to have run, because the assets come from App.getAppContext. Any
            // read or parse error is printed and null is returned; the cache stays empty, so the
            // next call tries again.
            try {
                String dataString = StreamUtils.readString(App.getAppContext().getAssets().open("knowledge.json"));
                Gson gson = new GsonBuilder().create();
                Type classType = new TypeToken<KnowledgeBase>() {
                }.getType();
                instance = gson.fromJson(dataString, classType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    // 问题列表
    @SerializedName("items")
    private List<Question> questions;

    /**
     * A missing "items" array becomes a stored empty list, so later calls share it.
     */
    public List<Question> getQuestions() {
        if (null == questions) {
            questions = new ArrayList<Question>();
        }
        return questions;
    }

    /**
     * 问题类
     */
    public class Question {
        @SerializedName("Question_Title")
        private String title;
        @SerializedName("Question_Pic")
        private String picUrl;
        @SerializedName("Answer")
        private String answer;

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
