package valsavik.background;

public interface CrontabSource {
    /**
     * Read again on every findAll; a null result gives an empty schedule.
     */
    public String[] getCrontabStrings();
}
