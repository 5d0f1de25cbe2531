/*
 * Runs the game: the constructor puts a HardkorCanvas on the display, startApp may replace the
 * score address with one from the application descriptor, openUrl hands a page link to the device,
 * and post sends raw bytes to that score address. The address lives in the static field sendUrl,
 * which post reads on each call. An override applies only to posts made after startApp has run.
 */
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HardkorMIDlet extends MIDlet {

  
    public static String quote = "Gracz,Miasto,20";
    
    // strony wap i www:
    public static String rankingUrl = "http://hardkor.example/ranking.jsp?userId="; 
    public static String wapUrl = "http://hardkor.example"; // strona wap
    
    //strona do wysylki scora:
    public static String sendUrl = "http://hardkor.example/addScore";
    
    public HardkorCanvas gameCanvas = new HardkorCanvas( this );
    
    public HardkorMIDlet(){

        Display.getDisplay( this ).setCurrent( gameCanvas );
        
    }
    
    /**
     * Each byte is masked to 0..255 so negative bytes do not sign-extend. One-digit results get a
     * leading zero, so every byte yields two characters; for example 0x0A gives "0a" and -1 gives
     * "ff".
     */
    public String toHexString( byte[] b ) {
            StringBuffer sb = new StringBuffer();
            for ( int i = 0; i < b.length; i++ ) {
            String hex = Integer.toHexString( b[ i ] & 0xff );
            if ( hex.length() == 1 ) {
                hex = "0" + hex;
                sb.append( hex );
            } else {
                sb.append( hex );
            }
        }
        return sb.toString();
    }

    public void startApp() 
    {
        // the Score-URL attribute of the JAD, where given, points the score at another server
        String url = getAppProperty( "Score-URL" );
        if ( url != null )
            sendUrl = url;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    
    public void openUrl( String url ){
    
        try{

            destroyApp( true );
            // The link is the given base followed by the canvas's phoneId, so with rankingUrl the
            // id becomes the userId query value.
            String linkToPage = url+gameCanvas.phoneId;
            // platformRequest passes the link to the device to open; any exception is only logged.
            this.platformRequest( linkToPage );
            
        }
        catch( Exception e ) {
            
            e.printStackTrace();
            System.out.println("Blad w open url "+url);

        }
    
    }
    
    public void post( byte mes[] )
    {

        HttpConnection fconn = null;
        DataOutputStream output = null;

        try {
                
            // The third argument asks for timeout exceptions, which the catch below turns into a
            // log line.
            fconn = (HttpConnection) Connector.open(sendUrl, Connector.READ_WRITE, true);
            fconn.setRequestMethod(HttpConnection.POST);
            
            output = fconn.openDataOutputStream();

            output.write( mes,0,mes.length );

            output.close();
            // Reading the response code waits for the server's reply; the value itself is
            // discarded.
            fconn.getResponseCode();

            System.out.println("wyslano: "+mes);

     
        } catch (Exception e) {
            System.out.println("problem w send data: "+e);
        } finally {
            // a failure may leave the stream or the connection open; closing either twice does nothing
            try {
                if (output != null)
                    output.close();
            } catch (Exception e) {
            }
            try {
                if (fconn != null)
                    fconn.close();
            } catch (Exception e) {
            }
        }
    }
  
}
