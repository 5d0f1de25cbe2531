import org.junit.After;
import org.junit.Before;

/** Each test starts the game anew in the headless host. */
public abstract class PhoneTest {
    protected Phone p;

    @Before
    public void startPhone() {
        p = new Phone();
    }

    @After
    public void stopPhone() {
        p.close();
    }

    protected int screen() {
        return p.i("screen");
    }
}
