/**
 * Stand-in for the SMS billing service that the shop sends through, which cannot be had here.
 * It "sends" while GameCanvas counts SmsMsg.countdown down, then answers: always unpaid, unless
 * a test has set paid itself. Nothing a player does makes it answer paid.
 */
public class SmsMsg {

    // frames left of the sending; GameCanvas counts it down and shows it
    public static int countdown;
    // true once the service has answered that the message went out
    public static boolean finished;
    // the service's answer; only a test sets it
    static boolean paid;

    private boolean sending;

    public void send() {
        finished = false;
        sending = true;
        countdown = 100;
    }

    // the answer comes when the countdown is nearly over
    public boolean isSending() {
        if (sending && countdown <= 1) {
            sending = false;
            finished = paid;
        }
        return sending;
    }
}
