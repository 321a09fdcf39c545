/*
 * Holds a passcode with its recovery question, answer and e-mail address as a plain bean. Being
 * Serializable lets it travel in an intent extra, which is how PasscodeSendEmailActivity receives
 * the passcode and the address it mails.
 */
package app.model;

import java.io.Serializable;

public class Password implements Serializable {

	private int enabled;
	private String passcode;
	private String question;
	private String answer;
	private String email;

	public void setEnabled(int enabled) { this.enabled = enabled; }
	public String getPasscode() { return passcode; }
	public void setPasscode(String passcode) { this.passcode = passcode; }
	public String getQuestion() { return question; }
	public void setQuestion(String question) { this.question = question; }
	public String getAnswer() { return answer; }
	public void setAnswer(String answer) { this.answer = answer; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
