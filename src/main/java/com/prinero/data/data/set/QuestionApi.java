/*
 * Help-question response: a status, a message and a list of problems, each a title with its
 * content text.
 */
package com.prinero.data.data.set;

import java.util.List;

public class QuestionApi {
    private int status;
    private String message;
    private List<ProblemBean> problem;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ProblemBean> getProblem() {
        return problem;
    }

    public static class ProblemBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
