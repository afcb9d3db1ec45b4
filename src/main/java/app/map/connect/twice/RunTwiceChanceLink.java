/*
 * Run-twice strategy whose second pass runs only when the draw is at most 0.3.
 */
package app.map.connect.twice;

public class RunTwiceChanceLink extends RunTwiceLink {

	public RunTwiceChanceLink() {
		super(.3f);
	}
	
	@Override
	public String getDisplayName() {
		return "Run Twice Chance";
	}

}
