/*
 * Wraps a single Character value in a public, mutable field.
 */
package cc.galmeren.app.weijian.chat;

public class MemberLetterEvent {
  public Character letter;
}
