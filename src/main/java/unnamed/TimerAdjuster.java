/*
 * Moves a transfer timer to a new position: it adjusts the owner's scheduler by the position
 * change, resets the timer's state, then commits the scheduler.
 */
package unnamed;

public class TimerAdjuster {

  public final TransferOwner owner;

  public TransferMessage timer = null;

  public void update(long position) {

    long now = System.currentTimeMillis();

    // 调整
    this.owner.scheduler.adjust(position - this.timer.getLength());

    // 更新时间
    this.timer.setPosition(position);
    this.timer.setLastUpdate(position);
    this.timer.setStartTime(now);

    this.owner.scheduler.commit();

  }

  public TimerAdjuster(TransferOwner owner, TransferMessage timer) {
    this.owner = owner;
    this.timer = timer;
  }

}
