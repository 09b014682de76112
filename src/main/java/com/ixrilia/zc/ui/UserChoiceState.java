package com.ixrilia.zc.ui;

/**
 * A menu: a title and a list of choices; back leads to the state before it.
 */
public abstract class UserChoiceState extends State {

    private String title;

    private String[] choiceList;

    private State backState;

    protected UserChoiceState(StateManager stateManager) {
        super(stateManager);
    }

    @Override
    public int getStateType() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public String[] getChoiceList() {
        return choiceList;
    }

    protected void setChoiceList(String[] choiceList) {
        this.choiceList = choiceList;
    }

    protected void setBackState(State backState) {
        this.backState = backState;
    }

    /**
     * Takes the choice at the index of the choice list.
     *
     * @return the state that follows
     */
    public abstract State select(int choiceIndex);

    public State back() {
        return getStateManager().transition(this, backState);
    }
}
