/*
 * Event of type 7 that carries one int state. Its toString gives "state,ON" when the state is 6501
 * and "state,OFF" for any other value.
 */
package unnamed;

public class StateChangeEvent extends SensorEvent2 implements StateInfo
{
    private int state;
    
    public StateChangeEvent(int state)
    {
        this.state = state;
    }
    
    public int getEventType()
    {
        return 7;
    }
    
    public int getState()
    {
        return state;
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("state").append(",");
        sb.append(state == 6501?"ON":"OFF");
        return sb.toString();
    }

}
