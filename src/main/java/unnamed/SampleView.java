package unnamed;

public interface SampleView {
	public int getIndex();

	public int getCount();

	public double getOffset();

	public double getScale();

	public double getRate();
}
