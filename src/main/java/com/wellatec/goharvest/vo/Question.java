/*
 * Serializable question with answer strings and a selected index, where -1 means no answer is
 * chosen.
 */
package com.wellatec.goharvest.vo;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    private String question;
    private String[] answers;
    private int selectedAnswerIndex = -1;

    public void setSelectedAnswerIndex(int selectedAnswerIndex) {
        this.selectedAnswerIndex = selectedAnswerIndex;
    }

    public int getSelectedAnswerIndex() {
        return selectedAnswerIndex;
    }

    public void setAnswers(String[] answers) {
        // Clones the array, so later changes to the caller's array do not reach this question.
        this.answers = answers.clone();
    }

    public void setAnswers(List<String> answers) {
        // toArray makes a new array, so later list changes do not reach this question.
        this.answers = answers.toArray(new String[0]);
    }

    /**
     * Returns the internal array itself, so writes to it change this question.
     */
    public String[] getAnswers() {
        return answers;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public String getSelectedAnswer() {
        // -1 gives ""; any other index outside answers throws ArrayIndexOutOfBoundsException.
        return selectedAnswerIndex != -1 ? answers[selectedAnswerIndex] : "";
    }

    public void setSelectedAnswer(String answer) {
        // Matches by equals and keeps scanning. With answers {"a","b","a"}, selecting "a" ends at
        // index 2. No match leaves the old selection.
        for (int i = 0; i < answers.length; i++) {
            if (answers[i].equals(answer)) {
                setSelectedAnswerIndex(i);
            }
        }
    }
}
