/*
 * Adds middle-button auto-scrolling to a scroll pane. A middle press on the wrapped component sets
 * an anchor and starts a timer. Mouse moves then set a speed from the pointer's offset to that
 * anchor, and each timer tick scrolls by that speed. Any other button press resets all fields and
 * stops the timer.
 */
package util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class SScrollPane extends JScrollPane{
      boolean lock=false;
      /**
       * correct_x and correct_y sum the distance scrolled, because event coordinates move with the
       * component; subtracting them keeps the offset measured from the anchor's screen position.
       */
      int x,y,change_value_x,change_value_y,correct_x,correct_y;
      Timer sched;

      public SScrollPane(Component comp){
	super(comp);
	comp.addMouseListener(new MouseListener(){
	   public void mouseEntered(MouseEvent e){}
	   public void mouseClicked(MouseEvent e){}
	   public void mouseExited(MouseEvent e){}
	   public void mousePressed(MouseEvent e){
	     if(e.getButton()==e.BUTTON2){
	       if(!lock){
		 lock=true;
		 sched.start();
		 x=e.getX();
		 y=e.getY();
	       }
	     }else{
	       x=y=change_value_x=change_value_y=correct_x=correct_y=0;
	       lock=false;
	       sched.stop();
	     }
	   }
	   public void mouseReleased(MouseEvent e){}
	});
	comp.addMouseMotionListener(new MouseMotionListener(){
	   public void mouseDragged(MouseEvent e){	}
	   public void mouseMoved(MouseEvent e){
	     if(lock){
	       // Speed is a fifth of the offset, truncated: 50 px right gives 10 px per tick, and
	       // under 5 px gives 0.
	       change_value_x=(e.getX()-correct_x-x)/5;
	       change_value_y=(e.getY()-correct_y-y)/5;
	     }
	   }
	});
	// Applies the speed every 25 ms on the event thread while scrolling is on.
	sched=new Timer(25,new Task());
      }

      private class Task implements ActionListener{
	Task(){
	}
	public void actionPerformed(ActionEvent e){
	  if(lock){
	    JScrollBar ver=getVerticalScrollBar();
	    JScrollBar hor=getHorizontalScrollBar();
	    ver.setValue(ver.getValue()+change_value_y);
	    hor.setValue(hor.getValue()+change_value_x);
	    correct_y+=change_value_y;
	    correct_x+=change_value_x;
	  }
	}
      }

}
