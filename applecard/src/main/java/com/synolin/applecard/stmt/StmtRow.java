/*
 * Shared base for statement rows: date, description and amount bound to opencsv columns by name,
 * plus the source text they came from.
 */
package com.synolin.applecard.stmt;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

public class StmtRow
{

    /**
     * Holds the text the row was built from; opencsv skips it, and only this package and
     * subclasses can set it.
     */
    @CsvIgnore
    private String row;

    /**
     * The three columns are required, so binding fails when any of them is missing.
     */
    @CsvBindByName(column = "date", required = true)
    protected LocalDate date;
    @CsvBindByName(column = "description", required = true)
    protected String description;
    @CsvBindByName(column = "amount", required = true)
    protected BigDecimal amount;

    public StmtRow()
    {
        super();
    }

    public String getRow()
    {
        return row;
    }

    protected void setRow(String row)
    {
        this.row = row;
    }

    public LocalDate getDate()
    {
        return date;
    }

    public void setDate(LocalDate localDate)
    {
        this.date = localDate;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }
}
