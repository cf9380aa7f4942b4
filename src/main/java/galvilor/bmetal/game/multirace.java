/*
 * Applet entry point that runs a RaceGame only when the page's document base URL contains one of
 * several host names. init builds and initializes the game once, start restarts its thread, and
 * stop halts it and drops the reference.
 */
package galvilor.bmetal.game;

import java.applet.Applet;

import unnamed.RaceGame;

public class multirace extends Applet
{
	public RaceGame game = null;	
	
	public final String playUrl="http://www.arcade-portal.example/portal_no/no/main/games/burningmetal/game_play.jsp";	
	public final String playUrlAlt="http://www.arcade-portal.example/portal_no/no/plug/partner-shop/games/burningmetal/game_play.jsp";	
	
	public boolean versionOk=false;
	


	public void stop()
	{
		if (game!=null)
		{
			game.stopGame();
			// Once cleared, a later start() does nothing until init() builds a new game.
			game=null;
		}
	}

	public void start()
	{
		if (game!=null)
		{
			game.startGameThread();
		}
	}

	/**
	 * Initialization function called when the applet is loaded.
	 * Only runs the game when the page is served from one of the allowed hosts.
	 */
	public void init()
	{		

		// A match anywhere in the document base URL string sets versionOk.
		if (this.getDocumentBase().toString().indexOf("www.arcade-portal.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("www.game-club.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("www.partner-shop.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("store.partner-shop.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("www.arcade-portal-nordic.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("www.d-partner-shop.example")!=-1 ||
			this.getDocumentBase().toString().indexOf("www.label-store.example")!=-1 ||	
			this.getDocumentBase().toString().indexOf("www.keyboard-game.example")!=-1 ||	
			this.getDocumentBase().toString().indexOf("dev.arcade-portal.example")!=-1)
		versionOk=true;

		if (!versionOk)
		{
			showStatus("wrong version");
			System.out.print("wrong version");
			// Returning here leaves game null, so start and stop then do nothing.
			return;
		}

		if (game==null)
		{
			game=new RaceGame(this);
			game.initGame();
		}
	}




}
