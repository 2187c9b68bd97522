/*
 * Drives PasswordContainer with a scripted handler that records each reset flag and, unless its
 * answer is null, stores that answer for a fixed number of uses. The tests check when the
 * container serves a held password and when it calls the handler again: after the uses run out,
 * after a reset, after validity is cleared, or once a validity date has passed. They also check
 * how a null answer or a handler's own PasswordException reaches the caller.
 */
package pl.com.galmelix.crypto.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/** The password container: passwords held for a number of uses, the retry after a refused password, cancel. */
class PasswordContainerTest {

    /** Plays the PIN dialog: hands out the next of its answers (null: the user cancels). */
    private static final class Dialog implements IPasswordHandler {
        /**
         * One entry per handler call, in call order. Its size is also the index of the next
         * answer, so a call beyond the answers array throws ArrayIndexOutOfBoundsException.
         */
        final List<Boolean> resets = new ArrayList<>();
        final String[] answers;
        final int uses;

        Dialog(int uses, String... answers) {
            this.uses = uses;
            this.answers = answers;
        }

        @Override
        public void getPassword(KeyCertInfo key, PasswordContainer container, boolean reset) throws PasswordException {
            String answer = answers[resets.size()];
            resets.add(reset);
            if (answer != null) {
                // A null answer stores nothing, and the tests expect the container to report that
                // as CANCELLED.
                container.setPasswordValidity(key, answer.toCharArray(), uses);
            }
        }
    }

    @Test
    void passwordIsKeptForItsUsesAndAskedAgainAfterARefusal() throws Exception {
        Dialog dialog = new Dialog(2, "wrong", "right");
        PasswordContainer container = new PasswordContainer(dialog);
        KeyCertInfo key = new KeyCertInfo();

        assertArrayEquals("wrong".toCharArray(), container.getPassword(key, false));
        // The second call is served from the held password with two uses, so the handler is not
        // called and resets keeps a single entry.
        assertArrayEquals("wrong".toCharArray(), container.getPassword(key, false));
        // the key refused it: the provider asks again with reset, the dialog is shown anew
        assertArrayEquals("right".toCharArray(), container.getPassword(key, true));
        assertEquals(List.of(false, true), dialog.resets);
    }

    @Test
    void usedUpOrInvalidatedPasswordIsAskedForAgain() throws Exception {
        Dialog dialog = new Dialog(1, "one", "two", "three");
        PasswordContainer container = new PasswordContainer(dialog);
        KeyCertInfo key = new KeyCertInfo();

        // With one use per answer, this call consumes "one", so the next call goes back to the
        // handler and gets "two".
        container.getPassword(key, false);
        assertArrayEquals("two".toCharArray(), container.getPassword(key, false));
        container.setPasswordValidity(key, "held".toCharArray(), 5);
        // Null with zero uses drops "held" before any of its five uses, so the next call asks the
        // handler and gets "three".
        container.setPasswordValidity(key, null, 0);
        assertArrayEquals("three".toCharArray(), container.getPassword(key, false));
        // Three handler calls in all; the direct setPasswordValidity calls add none.
        assertEquals(3, dialog.resets.size());
    }

    @Test
    void refusedPasswordIsNotGivenAgainWhenTheRetryGetsNone() throws Exception {
        PasswordContainer container = new PasswordContainer(new Dialog(2, "wrong", null));
        KeyCertInfo key = new KeyCertInfo();

        container.getPassword(key, false);
        // "wrong" still has a use left, yet the reset retry must throw CANCELLED instead of
        // handing the refused password out again.
        PasswordException e = assertThrows(PasswordException.class, () -> container.getPassword(key, true));
        assertEquals(PasswordContainer.CANCELLED, e.getCode());
    }

    @Test
    void cancelledEntryThrowsPasswordException() {
        PasswordContainer container = new PasswordContainer(new Dialog(1, (String) null));
        PasswordException e = assertThrows(PasswordException.class, () -> container.getPassword(new KeyCertInfo(), false));
        assertEquals(PasswordContainer.CANCELLED, e.getCode());

        PasswordException refused = new PasswordException("limit", 3001);
        PasswordContainer limited = new PasswordContainer((key, c, reset) -> { throw refused; });
        // assertSame checks that the handler's own exception instance, code 3001, reaches the
        // caller unwrapped.
        assertSame(refused, assertThrows(PasswordException.class, () -> limited.getPassword(new KeyCertInfo(), true)));
    }

    @Test
    void passwordHeldUntilATimeIsAskedAgainOnceItPassed() throws Exception {
        Dialog dialog = new Dialog(1, "later");
        PasswordContainer container = new PasswordContainer(dialog);
        KeyCertInfo key = new KeyCertInfo();

        // Date-based validity held until a minute from now, so the next two calls return "timed"
        // without calling the handler.
        container.setPasswordValidity(key, "timed".toCharArray(), new Date(System.currentTimeMillis() + 60_000));
        assertArrayEquals("timed".toCharArray(), container.getPassword(key, false));
        assertArrayEquals("timed".toCharArray(), container.getPassword(key, false));
        // A date one millisecond in the past makes this password already expired, so the handler
        // is called once and gives "later".
        container.setPasswordValidity(key, "expired".toCharArray(), new Date(System.currentTimeMillis() - 1));
        assertArrayEquals("later".toCharArray(), container.getPassword(key, false));
        assertEquals(1, dialog.resets.size());
    }
}
