package app.config;

/**
 * Fluent holder: each setter returns this so calls can be chained. template, rate and round can
 * be set but have no getters.
 */
public class PaymentMethod {
    private String name;
    /**
     * rate and round are only stored. Nothing in this class reads them.
     */
    private int rate;
    private int round;
    private String template;
    /**
     * enabled and confirmButton read false until set.
     */
    private boolean enabled;
    private boolean confirmButton;
    /**
     * Both limits read 0 until set. Nothing here treats 0 as unbounded.
     */
    private long max;
    private long min;
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Both limits are stored as given. Nothing checks that the maximum comes after the minimum.
     */
    public long getMax() {
        return max;
    }

    public long getMin() {
        return min;
    }

    public String getName() {
        return name;
    }

    public boolean isConfirmButton() {
        return confirmButton;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * For example, new PaymentMethod().setId("a").setMin(10000).setMax(500000) builds a method in
     * one expression.
     */
    public PaymentMethod setConfirmButton(boolean confirmButton) {
        this.confirmButton = confirmButton;
        return this;
    }

    public PaymentMethod setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PaymentMethod setId(String id) {
        this.id = id;
        return this;
    }

    public PaymentMethod setMax(long max) {
        this.max = max;
        return this;
    }

    public PaymentMethod setMin(long min) {
        this.min = min;
        return this;
    }

    public PaymentMethod setName(String name) {
        this.name = name;
        return this;
    }

    public PaymentMethod setRate(int rate) {
        this.rate = rate;
        return this;
    }

    public PaymentMethod setRound(int round) {
        this.round = round;
        return this;
    }

    public PaymentMethod setTemplate(String template) {
        this.template = template;
        return this;
    }
}
